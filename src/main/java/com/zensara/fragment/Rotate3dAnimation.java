package com.zensara.fragment;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY) from one angle to another,
 * while it moves away on the Z axis: with reverse, from 0 to depthZ over the animation, else back
 * from depthZ to 0. A block flips with it, and a 0 to 0 turn with depth makes it sink when pressed.
 */
public class Rotate3dAnimation extends Animation {
	private final float m_fromDegrees;
	private final float m_toDegrees;
	private final float m_centerX;
	private final float m_centerY;
	private final float m_depthZ;
	private final boolean m_reverse;
	private Camera m_camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		m_fromDegrees = fromDegrees;
		m_toDegrees = toDegrees;
		m_centerX = centerX;
		m_centerY = centerY;
		m_depthZ = depthZ;
		m_reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// initialize must run before applyTransformation, which needs the camera.
		m_camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = m_fromDegrees + (m_toDegrees - m_fromDegrees) * interpolatedTime;
		// For example, with a depth of 100 at time 0.25, reverse gives 25 and otherwise 75.
		float depth = m_reverse ? m_depthZ * interpolatedTime : m_depthZ * (1.0f - interpolatedTime);

		Matrix matrix = t.getMatrix();
		// save and restore keep the shared camera unchanged between frames.
		m_camera.save();
		m_camera.translate(0.0f, 0.0f, depth);
		m_camera.rotateY(degrees);
		m_camera.getMatrix(matrix);
		m_camera.restore();

		// Without these the turn and depth would pivot on the view's top-left corner instead of
		// (centerX, centerY).
		matrix.preTranslate(-m_centerX, -m_centerY);
		matrix.postTranslate(m_centerX, m_centerY);
	}
}
