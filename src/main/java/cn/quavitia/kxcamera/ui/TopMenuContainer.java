/*
 * Hosts the camera's top menus in one frame: a main menu, flash and timer sub-menus, and a small
 * layout used for the reveal effect on older systems. revealMenu opens a sub-menu with a circular
 * reveal around a given point and marks the container as animating. The sub-menu then calls back
 * through the CameraControls methods, which forward to the hosting CameraActivity and call
 * revealMainMenu to collapse the open sub-menu around the same point. When the collapse ends, the
 * main menu shows again, currentMenu becomes the main menu and animating clears. The remaining
 * public methods pass state straight to the main menu.
 */
package cn.quavitia.kxcamera.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.quavitia.kxcamera.CameraActivity;

import filter.camera.snap.photo.video.panorama.R;

public class TopMenuContainer extends FrameLayout implements CameraControls {
    private MainMenu mainMenu;
    private FlashMenu flashMenu;
    private TimeMenu timeMenu;
    private LinearLayout revealLayout;
    /**
     * The open sub-menu that revealMainMenu collapses; set by selectFlashMenu, selectTimeMenu or
     * the end of a collapse.
     */
    private View currentMenu;
    /**
     * Centre and radius base saved by revealMenu, so the later collapse runs around the same
     * point.
     */
    private int revealX;
    private int revealY;
    private Context context;
    private float offset = 0;
    /**
     * True from revealMenu until a collapse ends; an opening reveal alone never clears it.
     */
    private boolean animating = false;

    public TopMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The reveal layout starts at 1×1 pixel, so on the pre-Lollipop path scaling it to
        // offset*2 makes its drawn size about offset*2 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, 1);
        revealLayout = new LinearLayout(context);
        revealLayout.setLayoutParams(layoutParams);
        revealLayout.setBackgroundResource(R.drawable.shape);
        mainMenu = new MainMenu(context, this);
        flashMenu = new FlashMenu(context, this);
        timeMenu = new TimeMenu(context);
        timeMenu.setClickListener(this);
        // Child order sets drawing order, with the reveal layout at the back and the main menu in
        // front.
        addView(revealLayout, 0);
        addView(flashMenu, 1);
        addView(timeMenu, 2);
        addView(mainMenu, 3);
        // From Lollipop on, the sub-menus get the thirtyp_transpent_color background; earlier
        // versions use a fully transparent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flashMenu.setBackgroundColor(getResources().getColor(R.color.thirtyp_transpent_color));
            timeMenu.setBackgroundColor(getResources().getColor(R.color.thirtyp_transpent_color));
        } else {
            flashMenu.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            timeMenu.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        revealLayout.setVisibility(View.INVISIBLE);
        mainMenu.setVisibility(View.VISIBLE);
        flashMenu.setVisibility(View.GONE);
        timeMenu.setVisibility(View.GONE);
        // currentMenu stays null until selectFlashMenu() or a finished collapse sets it. revealMainMenu does
        // nothing while it is null.
        currentMenu = null;
    }

    /**
     * With visible true, grows from radius 0 to offset*2 around (x, y) and swaps the main menu for
     * view when it starts. With visible false, shrinks back to 0, then at the end hides view,
     * shows the main menu, makes it currentMenu and clears animating. Example: offset 120 gives a
     * 240-pixel radius over 500 ms.
     */
    private void animateReveal(final float offset, int x, int y, final View view, final boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, x, y,
                    visible ? 0f : (offset * 2), visible ? (offset * 2) : 0);
            revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            revealAnimator.setDuration(500);
            revealAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (visible) {
                        mainMenu.setVisibility(GONE);
                        view.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!visible) {
                        mainMenu.setVisibility(VISIBLE);
                        view.setVisibility(GONE);
                        currentMenu = mainMenu;
                        animating = false;
                    }
                }

                // A cancelled run changes nothing here, so animating and currentMenu keep their
                // values.
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            revealAnimator.start();
        } else {
            if (revealLayout != null && mainMenu != null) {
                AnimatorSet animatorSet;
                revealLayout.setX(x);
                revealLayout.setY(y);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(revealLayout, "scaleX", visible ? 0f : (offset * 2), visible ? (offset * 2) : 0);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(revealLayout, "scaleY", visible ? 0f : (offset * 2), visible ? (offset * 2) : 0);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", visible ? 0f : 1f, visible ? 1f : 0f);
                animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (visible) {
                            mainMenu.setVisibility(GONE);
                            revealLayout.setVisibility(VISIBLE);
                            view.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!visible) {
                            mainMenu.setVisibility(VISIBLE);
                            view.setVisibility(GONE);
                            revealLayout.setVisibility(GONE);
                            currentMenu = mainMenu;
                            animating = false;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.setDuration(500);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.playTogether(scaleX, scaleY, alpha);
                animatorSet.start();

            }
        }
    }

    /**
     * Each of these callbacks acts only when the context is a CameraActivity and otherwise does
     * nothing.
     */
    @Override
    public void showAd() {
        if (context instanceof CameraActivity) {
            ((CameraActivity) context).showAd();
        }
    }

    @Override
    public void toggleParamsPanel() {
        if (context instanceof CameraActivity) {
            ((CameraActivity) context).toggleParamsPanel();
        }

    }

    @Override
    public void toggleBottomDrawer() {
        if (context instanceof CameraActivity) {
            ((CameraActivity) context).toggleBottomDrawer();
        }
    }

    @Override
    public void revealMenu(int level, float offset,int x,int y) {
        // Level 1 reveals the flash menu, level 2 the timer menu. The centre and offset are kept
        // so revealMainMenu can later collapse around the same point.
        animating = true;
        revealX = x;
        revealY = y;
        this.offset = offset;
        // A level other than 1 or 2 still sets animating but runs no animation, so isAnimating
        // stays true.
        if (level == 1) {
            animateReveal(offset, x, y, flashMenu, true);
        } else if (level == 2) {
            animateReveal(offset, x, y, timeMenu, true);
        }

    }

    @Override
    public void switchCamera() {
        if (context instanceof CameraActivity) {
            ((CameraActivity) context).switchCamera();
        }
    }

    /**
     * Hides the settings panel and records the flash menu as open, so a later revealMainMenu
     * collapses it.
     */
    @Override
    public void selectFlashMenu() {
        if (context instanceof CameraActivity) {
            ((CameraActivity) context).hideSettingsPanel();
        }
        currentMenu = flashMenu;
    }

    /**
     * Hides the flash menu at once, without animation, leaving currentMenu and animating
     * unchanged.
     */
    public void hideFlashMenu() {
        flashMenu.setVisibility(View.GONE);
    }

    public void revealMainMenu() {
        // Only a menu other than mainMenu is collapsed, using the centre and offset saved by
        // revealMenu.
        if (currentMenu != null && currentMenu != mainMenu) {
            animateReveal(offset, revealX, revealY, currentMenu, false);
        }
    }

    @Override
    public void selectTimeMenu() {
        if (context instanceof CameraActivity) {
            ((CameraActivity) context).hideSettingsPanel();
        }
        // The timer menu is the open menu, for revealMainMenu to collapse.
        currentMenu = timeMenu;
    }


    public boolean isAnimating() {
        return animating;
    }

    /**
     * These setters forward their arguments to the main menu unchanged.
     */
    public void setMainMenuRange(int index, int offset) {
        mainMenu.rotateButtons(index, offset);
    }

    public void setMainMenuMode(int modeIndex) {
        mainMenu.setFlashIcon(modeIndex);
    }

    public void updateTimeIcon(int timerIndex) {
        mainMenu.setTimerIcon(timerIndex);
    }

    public void setBottomEnable(boolean enable) {
        mainMenu.setBottomEnable(enable);
    }

    /**
     * Reports the flash choice to the activity, collapses the open sub-menu, then passes index and
     * the main menu's flash image to applyFilterView.
     */
    @Override
    public void setFlash(int index) {
        if (context instanceof CameraActivity) {
            ((CameraActivity) context).onFlashSelected();
        }
        revealMainMenu();
        if (mainMenu != null) {
            if (context instanceof CameraActivity) {
                ((CameraActivity) context).applyFilterView(index, mainMenu.getFlashImg());
            }
        }
    }

    /**
     * Updates the main menu's timer icon with the delay value itself, such as 3 from the 3-second
     * button. It then collapses the sub-menu and passes the delay to the activity.
     */
    @Override
    public void setTime(int time) {
        updateTimeIcon(time);
        revealMainMenu();
        if(context instanceof CameraActivity){
            ((CameraActivity) context).setTime(time);
        }
    }

    public void setFlashEnable(boolean flag) {
        mainMenu.setFlashEnable(flag);
    }

    public void setParamsPanelOpen(boolean open) {
        mainMenu.setParamsPanelOpen(open);
    }

    public void setRecordingTime(String text) {
        mainMenu.setRecordingTime(text);
    }

    public void setThumbnail(Bitmap bitmap) {
        mainMenu.setThumbnail(bitmap);
    }

    public void setVideo(boolean isVideo) {
        mainMenu.setVideo(isVideo);
    }

    public void setVideoRecord(boolean isRecord) {
        mainMenu.setVideoRecord(isRecord);
    }
}
