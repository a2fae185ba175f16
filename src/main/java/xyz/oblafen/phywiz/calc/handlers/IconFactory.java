package xyz.oblafen.phywiz.calc.handlers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.View;

import androidx.core.content.ContextCompat;

import xyz.oblafen.phywiz.calc.ColorArrayRes;
import xyz.oblafen.phywiz.calc.ColorRes;

/**
 * Creates colored shape drawables and icon bitmaps.
 */

public class IconFactory
{
	private final Context context;

	public IconFactory(Context context)
	{
		this.context = context;
	}

	/**
	 * Darken the [color] by a fixed value
	 *
	 * @param color should be in the hex format, for example: 0xFF0066CC
	 * @return The resulting darkened color
	 */
	public static int darkenColor(int color)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Saturation up 20%, value down by 1.15: HSV (210, 0.5, 0.8) becomes (210, 0.6, about
		// 0.70).
		hsv[1] = (float) (hsv[1] * 1.2);
		hsv[2] = (float) (hsv[2] / 1.15);
		return Color.HSVToColor(hsv);
	}

	/**
	 * Create a ShapeDrawable object of a rounded rectangle for setting as backgrounds to views.
	 *
	 * @param radius      The radius of the corners in pixels
	 * @param color       The background color
	 * @param hasBorder   Whether to add a border to the drawable
	 * @param borderWidth The width of the border in pixels if present
	 * @return The created ShapeDrawable
	 */
	public static ShapeDrawable createRoundRectDrawable(float radius, int color, boolean hasBorder, float borderWidth)
	{
		// The drawn rectangle is inset by borderWidth on each side even without a border, e.g.
		// bounds 100x40 with width 2 give (2, 2, 98, 38).
		return new ShapeDrawable(
				new Shape()
				{
					@Override
					public void draw(Canvas canvas, Paint paint)
					{
						Rect bounds = new Rect();
						canvas.getClipBounds(bounds);
						paint.setColor(color);
						// Style is set only with a border; otherwise the paint keeps its own
						// style.
						if (hasBorder)
						{
							paint.setStyle(Paint.Style.STROKE);
							paint.setStrokeWidth(borderWidth);
						}
						canvas.drawRoundRect(
								new RectF(
										bounds.left + borderWidth,
										bounds.top + borderWidth,
										bounds.right - borderWidth,
										bounds.bottom - borderWidth
								),
								radius, radius, paint
						);
					}
				}
		);
	}

	/**
	 * Create a ShapeDrawable object of a rounded rectangle to be set as a background to a View.
	 * Unlike {@link IconFactory#createRoundRectDrawable(float, int, boolean, float)}, this creates a constant radius with dimensions
	 * calculated from the view height.
	 *
	 * @param view  View to apply the style to
	 * @param color Background color
	 * @return The created ShapeDrawable
	 */
	public static ShapeDrawable createRoundRectForView(View view, int color)
	{
		// Zero width leaves the rectangle at full bounds.
		return createViewRoundRectWithStroke(view, color, false, 0);
	}

	/**
	 * This method works the same as {@link IconFactory#createRoundRectDrawable(float, int, boolean, float)}, but with less dimension
	 * arguments, since it will calculate the required size based on the height of [view].
	 *
	 * @param view        View to apply the style to
	 * @param color       Background color
	 * @param hasBorder   Whether to add a border to the drawable
	 * @param borderWidth The width of the border in pixels if present
	 * @return The created Shape.
	 */
	public static ShapeDrawable createViewRoundRectWithStroke(View view, int color, boolean hasBorder, float borderWidth)
	{
		return new ShapeDrawable(
				new Shape()
				{
					@Override
					public void draw(Canvas canvas, Paint paint)
					{
						Rect bounds = new Rect();
						canvas.getClipBounds(bounds);
						paint.setColor(color);
						if (hasBorder)
						{
							paint.setStyle(Paint.Style.STROKE);
							paint.setStrokeWidth(borderWidth);
						}
						// Read at draw time so it follows layout. Integer division: height 45
						// gives radius 22, a pill shape.
						float radius = view.getHeight() / 2;
						canvas.drawRoundRect(
								new RectF(
										bounds.left + borderWidth,
										bounds.top + borderWidth,
										bounds.right - borderWidth,
										bounds.bottom - borderWidth
								),
								radius, radius, paint
						);
					}
				}
		);
	}

	/**
	 * Creates a circular icon bitmap with the given drawable drawn inside it. The bitmap size is the larger of
	 * {@link ActivityManager#getLauncherLargeIconSize()} and the app icon dimension.
	 *
	 * @param iconRes     The resource ID of the drawable to put inside the bitmap
	 * @param iconBgColor The background color of the icon.
	 * @param context     The calling context
	 * @return The generated icon Bitmap
	 */
	public static Bitmap createIconBitmap(int iconRes, int iconBgColor, Context context)
	{
		ShapeDrawable iconDrawable = new ShapeDrawable(
				new Shape()
				{
					@Override
					public void draw(Canvas canvas, Paint paint)
					{
						Rect bounds = canvas.getClipBounds();
						Paint bgPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
						// Shadow blur is width/20 and offset width/40 in whole pixels: 192 px
						// gives 9 and 4. A circle radius of 0.45 of the width leaves a margin for
						// it.
						bgPainter.setShadowLayer(bounds.width() / 20, 0, bounds.width() / 40, ContextCompat.getColor(context, ColorRes.iconShadow));
						bgPainter.setColor(iconBgColor);
						canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * .45f, bgPainter);
						Drawable icon = ContextCompat.getDrawable(context, iconRes);
						// 20% padding per side: at 192 px the icon spans 38 to 154.
						int iconPadding = (int) (bounds.width() * .2);
						icon.setBounds(iconPadding, iconPadding, bounds.width() - iconPadding, bounds.height() - iconPadding);
						icon.draw(canvas);
					}
				}
		);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The larger of the launcher's large icon size and app_icon_size.
		int iconSize = Math.max(activityManager.getLauncherLargeIconSize(), (int) context.getResources().getDimension(android.R.dimen.app_icon_size));
		iconDrawable.setIntrinsicWidth(iconSize);
		iconDrawable.setIntrinsicHeight(iconSize);
		Bitmap bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds cover the whole bitmap, so the clip bounds seen in draw equal its size.
		iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		iconDrawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Creates a circular icon bitmap showing two initials of the given string. The bitmap size is computed as in
	 * {@link IconFactory#createIconBitmap(int, int, Context)}.
	 *
	 * @param name The string to take initials from
	 * @param iconBgColor The background color of the icon.
	 * @param context     The calling context
	 * @return The generated icon Bitmap
	 */
	public static Bitmap createInitialsIconBitmap(String name, int iconBgColor, Context context)
	{
		String initials;
		// First character plus the one after the first space, else the first two: "Ada Lovelace"
		// gives "AL", "Bob" and "Bob " give "Bo", and "A" gives "A".
		if (name.trim().contains(" "))
		{
			int indexOfSpace = name.indexOf(" ");
			initials = name.substring(0, 1) + name.substring(indexOfSpace + 1, indexOfSpace + 2);
		}
		else
			initials = name.substring(0, Math.min(2, name.length()));

		ShapeDrawable initialsIcon = new ShapeDrawable(
				new Shape()
				{
					@Override
					public void draw(Canvas canvas, Paint paint)
					{
						// A fresh anti-aliased Paint replaces the one passed in, so the drawable's
						// own paint settings are not used.
						paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						Rect bounds = canvas.getClipBounds();
						paint.setShadowLayer(
								bounds.width() / 20, 0, bounds.width() / 40,
								ContextCompat.getColor(context, ColorRes.iconShadow));
						paint.setColor(iconBgColor);
						canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * .45f, paint);
						paint.setColor(0xFFFFFFFF);
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setTextSize(bounds.height() * .45f);
						paint.setShadowLayer(bounds.width() / 20, 0, bounds.width() / 30,
								ContextCompat.getColor(context, ColorRes.textShadow));
						Rect textDimensions = new Rect();
						// initials always has two characters, matching the 0 to 2 range.
						paint.getTextBounds(initials, 0, 2, textDimensions);
						// The baseline (height + text height) / 2 centres the glyphs vertically:
						// 192 and 60 give 126.
						canvas.drawText(
								initials,
								bounds.centerX(),
								(bounds.height() + textDimensions.height()) / 2,
								paint
						);

					}
				}
		);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int iconSize = Math.max(activityManager.getLauncherLargeIconSize(), (int) context.getResources().getDimension(android.R.dimen.app_icon_size));
		initialsIcon.setIntrinsicWidth(iconSize);
		initialsIcon.setIntrinsicHeight(iconSize);
		Bitmap bitmap = Bitmap.createBitmap(initialsIcon.getIntrinsicWidth(), initialsIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		initialsIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		initialsIcon.draw(canvas);

		return bitmap;
	}

	/**
	 * Picks an icon color deterministically from a long.
	 *
	 * @param seed Number to derive indices from
	 * @return A color from the icon color array
	 */
	public int getRowColor(long seed)
	{
		int[] colors = context.getResources().getIntArray(ColorArrayRes.iconColors);
		// Indexes from the end: 5 colors and seed 7 give 7 % 5 = 2, so index 5 - 2 - 1 = 2. The
		// same seed always gives the same color.
		return colors[(int) (colors.length - (seed % colors.length) - 1)];
	}
}
