/*
 * Shows a progress bar sized from the skin, with three labels beneath it for progressed, total and
 * remaining text. The bar fills the panel's center and a south strip holds the labels at its left,
 * center and right. Getters hand these components to callers, which update them directly. The
 * panel also stores an AbsoluteConstraints value through its getter and setter.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.SwingConstants;

public class ProgressBarPanel extends ActiveJPanel {

	private AbsoluteConstraints constraints = null;
	private ActiveJProgressBar progressBar = null;
	private ActiveJLabel progressedText = null;
	private ActiveJLabel totalText = null;
	private ActiveJLabel remainingText = null;

	public ProgressBarPanel() {
		setLayout(new BorderLayout());

		// Preferred size comes from the skin's progress bar dimensions, so the layout around this
		// panel follows the skin.
		setPreferredSize(new Dimension(Skin.progressBar.width, Skin.progressBar.height));

		progressBar = new ActiveJProgressBar();
		add(progressBar, BorderLayout.CENTER);

		progressedText = new ActiveJLabel();
		progressedText.setForeground(Skin.progressBar.textColor);
		progressedText.setFont(Skin.progressBar.textFont);
		progressedText.setHorizontalAlignment(SwingConstants.LEFT);

		totalText = new ActiveJLabel();
		totalText.setForeground(Skin.progressBar.textColor);
		totalText.setFont(Skin.progressBar.textFont);
		totalText.setHorizontalAlignment(SwingConstants.CENTER);

		remainingText = new ActiveJLabel();
		remainingText.setForeground(Skin.progressBar.textColor);
		remainingText.setFont(Skin.progressBar.textFont);
		remainingText.setHorizontalAlignment(SwingConstants.RIGHT);

		// A nested BorderLayout places the three labels at left, center and right, matching their
		// text alignment.
		ActiveJPanel textsContainer = new ActiveJPanel();
		textsContainer.setLayout(new BorderLayout());

		textsContainer.add(progressedText, BorderLayout.WEST);
		textsContainer.add(totalText, BorderLayout.CENTER);
		textsContainer.add(remainingText, BorderLayout.EAST);

		add(textsContainer, BorderLayout.SOUTH);
	}

	public ActiveJProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Replaces only the reference the getter returns; the bar added in the constructor stays in
	 * the panel.
	 */
	public void setProgressBar(ActiveJProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public ActiveJLabel getProgressedText() {
		return progressedText;
	}

	/**
	 * Replaces only the field; the label added in the constructor stays in the panel.
	 */
	public void setProgressedText(ActiveJLabel progressedText) {
		this.progressedText = progressedText;
	}

	public ActiveJLabel getRemainingText() {
		return remainingText;
	}

	public void setRemainingText(ActiveJLabel remainingText) {
		this.remainingText = remainingText;
	}

	public ActiveJLabel getTotalText() {
		return totalText;
	}

	public void setTotalText(ActiveJLabel totalText) {
		this.totalText = totalText;
	}

	public void setConstraints(AbsoluteConstraints cnts) {
		this.constraints = cnts;
	}

	public AbsoluteConstraints getConstraints() {
		return constraints;
	}
}
