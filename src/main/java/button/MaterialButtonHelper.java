/*
 * Builds and maintains a button's background as a RippleDrawable. Its content is an InsetDrawable
 * around a two-layer stack, a surface drawable under the tinted, stroked shape drawable, and a
 * separate mask shape bounds the ripple. The fields hold the styling inputs. updateBackground
 * rebuilds the whole stack from them, while updateColors and updateShapeAppearance patch the
 * existing layers in place, and updateInsets changes insets and shifts padding to match. The
 * getters find layers by fixed positions, so they depend on the layout updateBackground creates.
 */
package button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import colors.ThemeColors;

import com.google.android.material.button.MaterialButton;
import com.evnoren.syna.R;

import java.util.WeakHashMap;

import shape.ShapeModel;
import shape.ShapeModelHolder;
import shape.ShapedDrawable;

import views.PropertyAnimator;
import views.ViewUtils;

public final class MaterialButtonHelper {
    public ColorStateList backgroundTint;
    public boolean backgroundSet = false;
    public ShapeModel shapeAppearanceModel;
    public int borderWidth;
    public final MaterialButton button;
    public int bottomInset;
    public int cornerRadius;
    public int elevation;
    public RippleDrawable rippleDrawable;
    public ColorStateList rippleColor;
    public ShapedDrawable rippleMask;
    public boolean useThemeRipple = false;
    public boolean boundInternals = false;
    public boolean checked;
    public boolean heightCompatInternalsSet = true;
    public int leftInset;
    public PorterDuff.Mode mode;
    public int rightInset;
    public ColorStateList strokeColor;
    public int topInset;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeModel shapeModel) {
        this.button = materialButton;
        this.shapeAppearanceModel = shapeModel;
    }

    /**
     * The ripple built here has two layers, content then mask, so index 1 returns the mask; with
     * more than two layers the shape sits at index 2. Returns null when no ripple exists yet or it
     * has only its content.
     */
    public final ShapeModelHolder getRippleShape() {
        RippleDrawable ripple = this.rippleDrawable;
        if (ripple == null || ripple.getNumberOfLayers() <= 1) {
            return null;
        }
        if (this.rippleDrawable.getNumberOfLayers() > 2) {
            return (ShapeModelHolder) this.rippleDrawable.getDrawable(2);
        }
        return (ShapeModelHolder) this.rippleDrawable.getDrawable(1);
    }

    /**
     * Walks from ripple layer 0, the inset wrapper, into its layer stack: false gives index 1, the
     * tinted stroked shape, and true gives index 0, the surface beneath it. Returns null before
     * the first updateBackground.
     */
    public final ShapedDrawable getShapeDrawable(boolean z) {
        RippleDrawable ripple = this.rippleDrawable;
        if (ripple == null || ripple.getNumberOfLayers() <= 0) {
            return null;
        }
        return (ShapedDrawable) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(z ? 0 : 1);
    }

    /**
     * Stores the model for future rebuilds and pushes it into whichever of the three shape layers
     * currently exist.
     */
    public final void updateShapeAppearance(ShapeModel shapeModel) {
        this.shapeAppearanceModel = shapeModel;
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(shapeModel);
        }
        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(shapeModel);
        }
        if (getRippleShape() != null) {
            getRippleShape().setShapeAppearanceModel(shapeModel);
        }
    }

    public final void updateInsets(int newTopInset, int newBottomInset) {
        WeakHashMap<View, PropertyAnimator> animators = ViewUtils.animators;
        MaterialButton materialButton = this.button;
        int paddingStart = materialButton.getPaddingStart();
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = materialButton.getPaddingEnd();
        int paddingBottom = materialButton.getPaddingBottom();
        int oldTopInset = this.topInset;
        int oldBottomInset = this.bottomInset;
        this.topInset = newTopInset;
        this.bottomInset = newBottomInset;
        // The background is rebuilt with the new insets only when backgroundSet is false.
        if (!this.backgroundSet) {
            updateBackground();
        }
        // Padding moves by the inset difference: with top padding 20, old inset 6 and new inset
        // 10, the new top padding is 24.
        materialButton.setPaddingRelative(paddingStart, (paddingTop + newTopInset) - oldTopInset, paddingEnd, (paddingBottom + newBottomInset) - oldBottomInset);
    }

    public final void updateBackground() {
        ShapedDrawable drawable = new ShapedDrawable(this.shapeAppearanceModel);
        MaterialButton materialButton = this.button;
        drawable.initFromContext(materialButton.getContext());
        drawables.TintHelper.Impl.setTintList(drawable, this.backgroundTint);
        PorterDuff.Mode tintMode = this.mode;
        if (tintMode != null) {
            drawables.TintHelper.Impl.setTintMode(drawable, tintMode);
        }
        float f = this.borderWidth;
        ColorStateList colorStateList = this.strokeColor;
        ShapedDrawable.State state = drawable.state;
        state.strokeWidth = f;
        drawable.invalidateSelf();
        // The stroke color is swapped and state reapplied only when the list object differs,
        // compared by reference.
        if (state.strokeColor != colorStateList) {
            state.strokeColor = colorStateList;
            drawable.onStateChange(drawable.getState());
        }
        ShapedDrawable surfaceDrawable = new ShapedDrawable(this.shapeAppearanceModel);
        // The surface is filled with transparent 0, so only its stroke can show. That stroke takes
        // a theme color when useThemeRipple is set and is 0 otherwise.
        surfaceDrawable.setTint(0);
        float f2 = this.borderWidth;
        int surfaceStrokeColor = this.useThemeRipple ? ThemeColors.resolveColor(materialButton, R.attr.a42) : 0;
        ShapedDrawable.State surfaceState = surfaceDrawable.state;
        surfaceState.strokeWidth = f2;
        surfaceDrawable.invalidateSelf();
        ColorStateList valueOf = ColorStateList.valueOf(surfaceStrokeColor);
        if (surfaceState.strokeColor != valueOf) {
            surfaceState.strokeColor = valueOf;
            surfaceDrawable.onStateChange(surfaceDrawable.getState());
        }
        ShapedDrawable mask = new ShapedDrawable(this.shapeAppearanceModel);
        this.rippleMask = mask;
        drawables.TintHelper.Impl.setTint(mask, -1);
        ColorStateList rippleTint = ripple.RippleColors.sanitize(this.rippleColor);
        Drawable[] drawableArr = {surfaceDrawable, drawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        int left = this.leftInset;
        int top = this.topInset;
        int right = this.rightInset;
        int bottom = this.bottomInset;
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, left, top, right, bottom);
        ShapedDrawable maskDrawable = this.rippleMask;
        // The ripple color comes from the sanitized rippleColor; the inset layer stack is the
        // content and the mask bounds the ripple.
        RippleDrawable newRippleDrawable = new RippleDrawable(rippleTint, insetDrawable, maskDrawable);
        this.rippleDrawable = newRippleDrawable;
        materialButton.setInternalBackground(newRippleDrawable);
        // Elevation and drawable state are applied after setInternalBackground, once the new
        // ripple is stored, so getShapeDrawable finds the new layers.
        ShapedDrawable shapeDrawable = getShapeDrawable(false);
        if (shapeDrawable != null) {
            shapeDrawable.setElevation(this.elevation);
            shapeDrawable.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Updates stroke width and color in place without rebuilding. Does nothing before the first
     * updateBackground, and the surface layer is touched only when the main shape exists.
     */
    public final void updateColors() {
        ShapedDrawable shapeDrawable = getShapeDrawable(false);
        ShapedDrawable shapeDrawable2 = getShapeDrawable(true);
        if (shapeDrawable != null) {
            float f = this.borderWidth;
            ColorStateList colorStateList = this.strokeColor;
            ShapedDrawable.State state = shapeDrawable.state;
            state.strokeWidth = f;
            shapeDrawable.invalidateSelf();
            if (state.strokeColor != colorStateList) {
                state.strokeColor = colorStateList;
                shapeDrawable.onStateChange(shapeDrawable.getState());
            }
            if (shapeDrawable2 != null) {
                float f2 = this.borderWidth;
                int surfaceStrokeColor = this.useThemeRipple ? ThemeColors.resolveColor(this.button, R.attr.a42) : 0;
                ShapedDrawable.State surfaceState = shapeDrawable2.state;
                surfaceState.strokeWidth = f2;
                shapeDrawable2.invalidateSelf();
                ColorStateList valueOf = ColorStateList.valueOf(surfaceStrokeColor);
                if (surfaceState.strokeColor != valueOf) {
                    surfaceState.strokeColor = valueOf;
                    shapeDrawable2.onStateChange(shapeDrawable2.getState());
                }
            }
        }
    }
}
