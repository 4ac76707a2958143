/*
 * Shows a Gallery whose children turn about their vertical axis by up to 60 degrees, more the
 * farther a child's center lies from the gallery's center; one shared Camera builds each child's
 * matrix as the framework draws it.
 */
package cn.dravedor.quickapp;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D画廊：两侧的图标按离中心的距离绕Y轴转动。
 */
public class CoverFlow extends Gallery {
	private static final int MAX_ROTATION = 60;
	private final Camera mCamera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		// Without this flag the framework never asks getChildStaticTransformation for a child's
		// matrix.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// With a 480 px gallery (center 240) and a 120 px child centered at 60, (240 - 60) * 60 /
		// 120 = 90, clamped to 60; a zero-width child gets 0 instead of a division by zero.
		int angle = child.getWidth() == 0 ? 0 : Math.max(-MAX_ROTATION, Math.min(
				MAX_ROTATION, (center - childCenter) * MAX_ROTATION / child.getWidth()));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(angle);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The rotation turns about the matrix origin, so the child's center is moved there first
		// and back afterwards.
		matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
		matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
		return true;
	}
}
