package com.cn21.ui.library.badge;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;

import com.badge.layout.BadgeRelativeLayout;
import com.badge.layout.item.DotBadge;
import com.badge.layout.item.FigureBadge;
import com.cn21.ui.library.badge.design.DotBadgeStyleAttachMedium;
import com.cn21.ui.library.badge.design.DotBadgeStyleAttachSmall;
import com.cn21.ui.library.badge.design.FigureBadgeStyleAttachMedium;
import com.cn21.ui.library.badge.design.FigureBadgeStyleAttachSmall;

/**
 * Relative layout whose shorthand badge methods fix the style class. The plain names use the
 * medium attach style and the AttachSmall names use the small one. The methods are final, so
 * subclasses cannot change that mapping.
 */
public class CN21BadgeRelativeLayout extends BadgeRelativeLayout {

	public CN21BadgeRelativeLayout(Context context) {
		// Passes null attributes, so a layout built in code gets no XML-supplied settings.
		super(context, null);
	}

	public CN21BadgeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CN21BadgeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The super constructor taking defStyleRes exists only from API 21, so this one must not be
	 * called on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CN21BadgeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Create dot badge on the view with the given id, using the medium attach style
	 *
	 * @param viewId target view id
	 * @return DotBadge
	 */
	public final DotBadge createDotBadge(@IdRes int viewId) {
		return createDotBadge(viewId, DotBadgeStyleAttachMedium.class);
	}

	/**
	 * Create dot badge on the view, using the medium attach style
	 *
	 * @param view target view
	 * @return DotBadge
	 */
	public final DotBadge createDotBadge(View view) {
		return createDotBadge(view, DotBadgeStyleAttachMedium.class);
	}

	/**
	 * Create dot badge on the view with the given id, using the small attach style
	 *
	 * @param viewId target view id
	 * @return DotBadge
	 */
	public final DotBadge createDotBadgeAttachSmall(@IdRes int viewId) {
		return createDotBadge(viewId, DotBadgeStyleAttachSmall.class);
	}

	/**
	 * Create dot badge on the view, using the small attach style
	 *
	 * @param view target view
	 * @return DotBadge
	 */
	public final DotBadge createDotBadgeAttachSmall(View view) {
		return createDotBadge(view, DotBadgeStyleAttachSmall.class);
	}

	/**
	 * Create figure badge on the view with the given id, using the medium attach style
	 *
	 * @param viewId target view id
	 * @return FigureBadge
	 */
	public final FigureBadge createFigureBadge(@IdRes int viewId) {
		return createFigureBadge(viewId, FigureBadgeStyleAttachMedium.class);
	}

	/**
	 * Create figure badge on the view, using the medium attach style
	 *
	 * @param view target view
	 * @return FigureBadge
	 */
	public final FigureBadge createFigureBadge(View view) {
		return createFigureBadge(view, FigureBadgeStyleAttachMedium.class);
	}

	/**
	 * Create figure badge on the view with the given id, using the small attach style
	 *
	 * @param viewId target view id
	 * @return FigureBadge
	 */
	public final FigureBadge createFigureBadgeAttachSmall(@IdRes int viewId) {
		return createFigureBadge(viewId, FigureBadgeStyleAttachSmall.class);
	}

	/**
	 * Create figure badge on the view, using the small attach style
	 *
	 * @param view target view
	 * @return FigureBadge
	 */
	public final FigureBadge createFigureAttachSmall(View view) {
		// Small-style counterpart of createFigureBadge(View). Callers find it under this name, not
		// createFigureBadgeAttachSmall.
		return createFigureBadge(view, FigureBadgeStyleAttachSmall.class);
	}

}
