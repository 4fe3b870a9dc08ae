/*
 * Looks up resource ids by name in the app's package and adds a "qb_" prefix when the name lacks
 * one, so callers may pass bare names. getIdentifier returns 0 when no resource matches. The bank
 * helpers build drawable names from a bank code and fall back to default drawables.
 */
package com.ixtefen.plugin.utils;

import android.content.Context;

public class ResourceUtils {

	/**
	 * For example, "home" becomes "qb_home" and "qb_home" stays as it is. A null name throws
	 * NullPointerException.
	 */
	public static int getLayoutId(Context ctx, String layoutId) {
		if (!layoutId.startsWith("qb_")) {
			layoutId = "qb_" + layoutId;
		}
		return ctx.getResources().getIdentifier(layoutId, "layout", ctx.getPackageName());
	}

	public static int getStringId(Context context, String strId) {
		if (!strId.startsWith("qb_")) {
			strId = "qb_" + strId;
		}
		int stringId = context.getResources().getIdentifier(strId, "string", context.getPackageName());
		return stringId;
	}

	/**
	 * 根据资源名取字符串
	 */
	public static String getString(Context context, String strId) {
		int stringId = getStringId(context, strId);
		// If the name has no match, the id is 0 and getString throws Resources.NotFoundException.
		return context.getResources().getString(stringId);
	}

	public static int getDrawableId(Context context, String drawableId) {
		if (!drawableId.startsWith("qb_")) {
			drawableId = "qb_" + drawableId;
		}
		int id = context.getResources().getIdentifier(drawableId, "drawable", context.getPackageName());
		return id;
	}

	public static int getStyleId(Context ctx, String styleId) {
		if (!styleId.startsWith("qb_")) {
			styleId = "qb_" + styleId;
		}
		return ctx.getResources().getIdentifier(styleId, "style", ctx.getPackageName());
	}

	public static int getIdId(Context ctx, String id) {
		// Unlike the other lookups, this one adds no prefix, so the name is used exactly as given.
		return ctx.getResources().getIdentifier(id, "id", ctx.getPackageName());
	}

	public static int getColorId(Context ctx, String colorId) {
		if (!colorId.startsWith("qb_")) {
			colorId = "qb_" + colorId;
		}
		return ctx.getResources().getIdentifier(colorId, "color", ctx.getPackageName());
	}

	public static int getDimenId(Context ctx, String dimenId) {
		if (!dimenId.startsWith("qb_")) {
			dimenId = "qb_" + dimenId;
		}
		return ctx.getResources().getIdentifier(dimenId, "dimen", ctx.getPackageName());
	}

	/**
	 * Every branch assigns id, so the initial -1 is never returned. The result can still be 0 if
	 * qb_default_bank is also missing.
	 */
	public static int getBankIconId(Context ctx, String bankCode) {
		int id = -1;
		if (!WalletUtils.isNullOrEmpty(bankCode)) {
			try {
				// For example, bank code "ABC" becomes "qb_abc". The prefix is already present, so
				// getDrawableId does not add it again.
				id = getDrawableId(ctx, "qb_" + bankCode.toLowerCase());
				// 0 means no drawable matched this bank, so the default icon is used.
				if (id == 0) {
					id = getDrawableId(ctx, "qb_default_bank");
				}
			} catch (Exception e) {
				e.printStackTrace();
				id = getDrawableId(ctx, "qb_default_bank");
			}
		} else {
			id = getDrawableId(ctx, "qb_default_bank");
		}
		return id;
	}

	public static int getBankBgId(Context ctx, String bankCode) {
		int id = -1;
		if (!WalletUtils.isNullOrEmpty(bankCode)) {
			try {
				// For example, bank code "ABC" looks up "qb_bg_abc" and falls back to
				// "qb_bg_default" when it is missing or the lookup throws.
				id = getDrawableId(ctx, "qb_bg_" + bankCode.toLowerCase());
				if (id == 0) {
					id = getDrawableId(ctx, "qb_bg_default");
				}
			} catch (Exception e) {
				e.printStackTrace();
				id = getDrawableId(ctx, "qb_bg_default");
			}
		} else {
			id = getDrawableId(ctx, "qb_bg_default");
		}
		return id;
	}

}
